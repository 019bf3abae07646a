/*
 * Holds the generated resource id for one XML resource.
 */
package com.valvirio.android_googleplay.FFIV_GP;

public final class R$xml {
    public static final int sqmk = 2130968576;
}
