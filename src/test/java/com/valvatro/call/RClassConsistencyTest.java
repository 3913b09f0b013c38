/*
 * Checks resource constants by reflection against the R class generated from res/ and public.xml.
 * The first test compares each constant that one of the four hand-kept R classes also declares,
 * and requires at least one match. The second requires com.valvatro.call.R to declare every
 * generated nested type and field.
 */
package com.valvatro.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Every constant that aapt generated (com.elrara.call.sdk.R, from res/ and public.xml) equals the one
 * each first-commit R class gives it.
 */
public class RClassConsistencyTest {
	private static final String[] FIRST_COMMIT_R = { "com.valvatro.call.R", "com.cyrifen.call.R",
			"com.elrara.call.patch.R", "com.elrara.call.ui.R" };

	@Test
	public void firstCommitRClassesAgreeWithAapt() throws Exception {
		int checked = 0;
		for (String hand : FIRST_COMMIT_R) {
			// The nested types of the generated R (id, layout and so on) each pair with the
			// same-named nested class of the hand-kept R.
			for (Class<?> genType : Class.forName("com.elrara.call.sdk.R").getDeclaredClasses()) {
				Class<?> handType;
				try {
					handType = Class.forName(hand + "$" + genType.getSimpleName());
				} catch (ClassNotFoundException e) {
					// A hand-kept R that lacks the type, or the field (below), is skipped, not
					// failed.
					continue;
				}
				for (Field g : genType.getDeclaredFields()) {
					Field f;
					try {
						f = handType.getField(g.getName());
					} catch (NoSuchFieldException e) {
						continue;
					}
					String what = hand + "." + genType.getSimpleName() + "." + g.getName();
					// Styleable arrays are compared element by element; other values are compared
					// as hex strings so a failure shows both ids in hex.
					if (g.getType() == int[].class) {
						assertArrayEquals(what, (int[]) f.get(null), (int[]) g.get(null));
					} else {
						assertEquals(what, Integer.toHexString(f.getInt(null)), Integer.toHexString(g.getInt(null)));
					}
					checked++;
				}
			}
		}
		// Fails if no field was compared at all, so the test cannot pass by skipping everything.
		assertTrue(checked > 0);
	}

	@Test
	public void everyGeneratedResourceIsPinned() throws Exception {
		for (Class<?> genType : Class.forName("com.elrara.call.sdk.R").getDeclaredClasses()) {
			// A missing type throws ClassNotFoundException and a missing field
			// NoSuchFieldException, and either one fails the test; values are not compared here.
			Class<?> handType = Class.forName("com.valvatro.call.R$" + genType.getSimpleName());
			for (Field g : genType.getDeclaredFields()) {
				handType.getField(g.getName());
			}
		}
	}
}
