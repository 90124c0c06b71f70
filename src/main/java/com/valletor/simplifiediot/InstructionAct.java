/*
 * Reuses AboutUsAct's layout and back button, changing only the two strings.
 */
package com.valletor.simplifiediot;

import com.ht.laj.R;

/**
 * The About us screen with the instruction text.
 */
public class InstructionAct extends AboutUsAct {

	@Override
	protected int[] texts() {
		return new int[] { R.string.instruction, R.string.use_instruction };
	}
}
