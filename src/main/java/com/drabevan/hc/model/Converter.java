package com.drabevan.hc.model;

/**
 * Byte helpers for the hub's frames: every multi-byte field goes out low byte first.
 */
public class Converter {

    public static byte lowByte(int value) {
        return (byte) (value & 0xFF);
    }

    public static byte highByte(int value) {
        return (byte) ((value >> 8) & 0xFF);
    }

    /**
     * An air command's CMD_DESC holds the four bytes addInformantionIR sent, desp1 in the low byte
     * up to desp4 in the high byte (desp1 | desp2 << 8 | desp3 << 16 | desp4 << 24). AirFragment
     * passes (0, fan, temp, mode), so this returns {mode, temp, fan, desp1}.
     */
    public static int[] inttoDesc(int desc) {
        return new int[] { (desc >> 24) & 0xFF, (desc >> 16) & 0xFF, (desc >> 8) & 0xFF, desc & 0xFF };
    }
}
