/*
 * Cell kinds for a Battleships grid, each tied to a fixed integer code that converts to and from
 * int.
 */
package com.obnevo.puzzlebook;

public enum BattleshipsItemType {
    Empty(0),
    Dot(2),
    Square(3),
    Top(4),
    Right(5),
    Bottom(6),
    Left(7),
    Island(8),
    Water(10);

    private final int value;

    BattleshipsItemType(int value){
        this.value = value;
    }

    /**
     * Reverses getValue. Codes 1 and 9 and any other unlisted number map to Empty, so fromInt(9)
     * gives Empty.
     */
    public static BattleshipsItemType fromInt(int num) {
        switch(num) {
            case 2:
                return Dot;
            case 3:
                return Square;
            case 4:
                return Top;
            case 5:
                return Right;
            case 6:
                return Bottom;
            case 7:
                return Left;
            case 8:
                return Island;
            case 10:
                return Water;
            case 0:
            default:
                return Empty;
        }
    }

    /**
     * True only for the six ship-part kinds; Empty, Island and Water give false.
     */
    public Boolean isShip() {
        return this == Dot || this == Square || this == Top || this ==  Right || this ==  Bottom || this ==  Left;
    }

    public int getValue(){
        return this.value;
    }
}
