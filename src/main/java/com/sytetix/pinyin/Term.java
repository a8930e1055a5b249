/*
 * Holds one row of the data table: an id, a word, its pinyin with an apostrophe between syllables
 * and a tone digit ending each syllable, and a second id. DBHandler.getTerm builds it, and
 * MainActivity reads the word and the pinyin.
 */
package com.sytetix.pinyin;

public class Term {

    private int id;
    private String word;
    private String pinyin_adjusted;
    private int id_old;


    public Term(int id, String word, String pinyin_adjusted, int id_old) {
        this.id = id;
        this.word = word;
        this.pinyin_adjusted = pinyin_adjusted;
        this.id_old = id_old;
    }

    //setter-getters

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getPinyin_adjusted() {
        return pinyin_adjusted;
    }

    public void setPinyin_adjusted(String pinyin_adjusted) {
        this.pinyin_adjusted = pinyin_adjusted;
    }

    public int getId_old() {
        return id_old;
    }

    public void setId_old(int id_old) {
        this.id_old = id_old;
    }
}
