/*
 * Adds no fields of its own; all its data comes from MetaData.
 */
package lorrelin.proto.com.model;

public class School extends MetaData{
	private static final long serialVersionUID = 6659267601842799627L;
}
