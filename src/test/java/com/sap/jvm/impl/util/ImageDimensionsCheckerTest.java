/*
 * Checks ImageDimensionsChecker against width, height, pixel and size limits that are set by
 * system properties, and shows that nothing is checked unless the extra-checks property is on.
 * main runs five cases in a child JVM and prints either "passed" or the rejection message, one
 * line per case.
 */
package com.sap.jvm.impl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.ChildJvm;

import org.junit.jupiter.api.Test;

class ImageDimensionsCheckerTest {

	public static void main(String[] args) {
		// Each case is {first argument, width, height}. With the limits 10, 10, 100 and 200, the
		// cases hit the width, height and pixel limits in turn. 9*9*32/8 = 324 goes over the size
		// limit of 200, while 9*9*8/8 = 81 passes.
		int[][] cases = { { 8, 11, 1 }, { 8, 1, 11 }, { 8, 10, 10 }, { 32, 9, 9 }, { 8, 9, 9 } };
		for (int[] c : cases) {
			try {
				ImageDimensionsChecker.checkWidthAndHeight(c[0], c[1], c[2]);
				System.out.println("passed");
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			}
		}
	}

	@Test
	void noCheckByDefault() {
		// Without the enabling property, even Integer.MAX_VALUE on both sides passes.
		ImageDimensionsChecker.checkWidthAndHeight(32, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Test
	void limitsFromProperties() throws Exception {
		String[] out = ChildJvm.run(null, "-Dcom.sap.jvm.addExtraChecksInSampleModel=true",
				"-Dcom.sap.jvm.maxSampleModelWidth=10", "-Dcom.sap.jvm.maxSampleModelHeight=10",
				"-Dcom.sap.jvm.maxSampleModelPixels=100", "-Dcom.sap.jvm.maxSampleModelSize=200",
				ImageDimensionsCheckerTest.class.getName()).split("\n");
		assertEquals(5, out.length, String.join("\n", out));
		assertTrue(out[0].startsWith("Width 11 is larger than maximum width 10."), out[0]);
		assertTrue(out[1].startsWith("Height 11 is larger than maximum height"), out[1]);
		assertTrue(out[2].contains("results in 100 pixels which is larger than"), out[2]);
		assertTrue(out[3].contains("leads to an image of size 324 which is larger than"), out[3]);
		assertEquals("passed", out[4]);
	}
}
