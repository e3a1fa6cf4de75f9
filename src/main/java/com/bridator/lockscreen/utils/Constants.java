/*
 * Names a set of build flavours as the nested enum Flavour. Each constant overrides toString to
 * give a fixed identifier string in place of its enum name, so code that concatenates or compares
 * a Flavour as text gets that identifier.
 */
package com.bridator.lockscreen.utils;

public class Constants {
    /**
     * The strings differ from the constant names in case and spelling, so valueOf on a toString
     * result throws IllegalArgumentException. For example, KURIO_APP prints as kurioFlavor, while
     * name() still returns KURIO_APP.
     */
    public enum Flavour {
        INSTAGRAM {
            @Override
            public String toString() {
                return "instagramFlavor";
            }
        },
        BRANDED {
            @Override
            public String toString() {
                return "brandedFlavor";
            }
        },
        CARE_BEARS {
            @Override
            public String toString() {
                return "careBearsFlavor";
            }
        },
        FLOSSY_AND_JIM {
            @Override
            public String toString() {
                return "flossyAndJimFlavor";
            }
        },
        MAD_BALLS {
            @Override
            public String toString() {
                return "madballsFlavor";
            }
        },
        KURIO_APP {
            @Override
            public String toString() {
                return "kurioFlavor";
            }
        },
        GARFIELD {
            @Override
            public String toString() {
                return "garfieldFlavor";
            }
        },
        DANGER_MOUSE {
            @Override
            public String toString() {
                return "dangermouseFlavor";
            }
        },
        BRANDED_LOGIN {
            @Override
            public String toString() {
                return "brandedloginFlavor";
            }
        }
    }
}
