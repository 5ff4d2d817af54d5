/*
 * Holds constants; GameStore names the stores viewMoreGames can target.
 */
package com.talrator.common;

public class Consts {
    public enum GameStore { CMCC }
}
