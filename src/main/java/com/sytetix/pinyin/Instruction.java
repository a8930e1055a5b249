/*
 * Declares an empty class with no fields or methods.
 */
package com.sytetix.pinyin;

public class Instruction {
}
