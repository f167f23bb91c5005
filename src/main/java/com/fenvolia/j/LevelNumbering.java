/*
 * Keeps one counter per nesting level and renders those from level 0 to the current one as an
 * identifier such as "_1_2". Every move goes through setCurrent, which keeps the list and the
 * current level and number in step.
 */
package com.fenvolia.j;

import java.util.ArrayList;
import java.util.List;

public class LevelNumbering {

    private List numbering = new ArrayList();
    private int currentLevel;
    private int currentNumber;
    private String separator = "_";

    public LevelNumbering() {
	this("_");
    }

    public LevelNumbering(String sep) {
	setCurrent(0, 0);
	separator = sep;
    }

    /**
     * Pads with zeros until the level exists, so jumping from level 0 to level 3 creates slots 1
     * and 2 holding 0.
     */
    public void setCurrent(int level, int number) {
	while (level >= numbering.size()) numbering.add(new Integer(0));
	numbering.set(level, new Integer(number));
	currentLevel = level;
	currentNumber = number;
    }
    
    public int currentLevel() {
	return currentLevel;
    }

    public int currentNumber() {
	return currentNumber;
    }

    /**
     * The child level always restarts at 0, overwriting any counter kept there earlier.
     */
    public int incrementLevel() {
	setCurrent(++currentLevel, 0);
	return currentLevel;
    }

    /**
     * Needs currentLevel of at least 1, since it reads the parent's slot.
     */
    public int decrementLevel() {
	// Moving back up continues with the parent level's counter.
	setCurrent(currentLevel - 1, ((Integer)numbering.get(currentLevel - 1)).intValue());
	return currentLevel;
    }

    public int incrementNumber() {
	setCurrent(currentLevel, ++currentNumber);
	return currentNumber;
    }

    public int decrementNumber() {
	setCurrent(currentLevel, --currentNumber);
	return currentNumber;
    }

    public void setNumber(int n) {
	setCurrent(currentLevel, n);
    }

    public String toString() {
	StringBuffer id = new StringBuffer();
	// After setCurrent(0, 1), incrementLevel() and incrementNumber(), this yields "_1_1".
	for (int i = 0; i <= currentLevel; ++i) {
	    id.append(separator);
	    id.append(numbering.get(i).toString());
	}
	return id.toString();
    }
}
