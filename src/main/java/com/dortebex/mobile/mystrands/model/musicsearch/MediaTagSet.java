package com.dortebex.mobile.mystrands.model.musicsearch;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A collection of MediaTag objects, to be pulled in by accessor
 * methods so that they can all be applied to the same file.
 * A MediaTagSet must be homogeneous, conforming to the same
 * supertype.  The most specific MediaTag in the first zero'th place.
 */
public class MediaTagSet
{
    /**
     * Creates an empty set.
     */
    public MediaTagSet()
    {

    }

    /**
     * Creates a tagset initialized with one MediaTag
     */
    public MediaTagSet(MediaTag t)
    {
        addTag(t);
    }

    /**
     * Add t to the set.
     * @throws IllegalArgumentException if t doesn't conform to previously-added tags.
     */
    public void addTag(MediaTag t) throws IllegalArgumentException
    {
        // The first tag is accepted unconditionally and becomes the example that every later tag
        // must conform to.
        if (0 == tagSet.size())
            tagSet.addElement(t);
        else
        {
            // Conformance is checked only against element 0, not against each tag already held.
            if (conforms(t))
                tagSet.addElement(t);
            else
                throw new IllegalArgumentException("MediaTagSet: tried to add \"" + t.getTypeName()
                                                   + "\" to set holding type \"" + getTypeName() + "\"");
        }
    }


    /**
     * Enumeration of all tags
     */
    public Enumeration allTags()
    {
        return tagSet.elements();
    }

    /**
     * @return Tag that all other tags conform to, or null if the set is empty.
     */
    public MediaTag getExample()
    {
        if (0 == tagSet.size())
            return null;

        // The set only grows, so element 0 is always the first tag added.
        return (MediaTag) tagSet.elementAt(0);
    }

    /**
     * @return name of this type of tag (arbitrary)
     */
    public String getTypeName()
    {
        if (0 == tagSet.size())
            return "";

        // "" for an empty set; also used in the exception message of addTag.
        return ((MediaTag) tagSet.elementAt(0)).getTypeName();
    }

    /**
     * @return number of MediaTag objects contained
     */
    public int size()
    {
        return tagSet.size();
    }

    /**
     * @return true if t conforms to the collection or if the collection is empty.
     * A collection of tags conforms if all tags conform.
     */
    private boolean conforms(MediaTag t)
    {
        // Covers the empty case, though addTag handles an empty set before calling this.
        if (null == getExample())
            return true;
        return getExample().superclassOf(t);
    }

    // Fields

    private Vector tagSet = new Vector();
}
