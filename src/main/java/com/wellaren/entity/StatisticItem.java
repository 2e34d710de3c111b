/*
 * A plain pair of label and value, with public fields and no checks.
 */
package com.wellaren.entity;

/** One row of the statistics card. */
public class StatisticItem {
	public String label;
	public String value;
}
