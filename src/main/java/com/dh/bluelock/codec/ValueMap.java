package com.dh.bluelock.codec;

import java.util.HashMap;

/** 取值表; FrameCodec holds one but reads nothing from it. */
final class ValueMap extends HashMap<String, String> {
}
