package com.valvirio.android_googleplay.FFIV_GP;

public final class R {
}
