package com.tutk.smarthomectrl;

public final class R {
}
