/*
 * Holds two fixed int arrays of resource identifiers as shared static constants.
 */
package app.resources;

public abstract class ResourceIds
{
    public static final int[] primaryIds = {2130903677, 2130904098};
    public static final int[] styleableIds = {16842931,
            2130903690, 2130903691, 2130903692,
            2130903741, 2130903751, 2130903752};

}
