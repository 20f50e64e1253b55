/*
 * Adds nothing to MetaData beyond its own serialVersionUID.
 */
package lorrelin.proto.com.model;

public class JobFamily extends MetaData {

	private static final long serialVersionUID = 7783123195426639058L;
}
