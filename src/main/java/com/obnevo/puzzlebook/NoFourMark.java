/*
 * Cell marks, each tied to one save character; fromChar maps 'X' and digit '0' back, anything else
 * becomes Empty.
 */
package com.obnevo.puzzlebook;

public enum NoFourMark {
    Empty('.'), X('X'), O('0');
    private
    char _c;
    private NoFourMark(char c){
        _c = c;
    }
    public static NoFourMark fromChar(char c){
        switch(c){
            case 'X':
                return X;
            case '0':
                return O;
        }
        return Empty;
    }

    public char getValue(){
        return _c;
    }
}
