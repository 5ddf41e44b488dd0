package co.braberen.platform.model;

import javax.validation.constraints.Size;

/**
 * This interface is implemented by classes that support tags, which are String values intended
 * to be used for grouping and searching.
 */
public interface Tagged {

    /** Maximum tag length. */
    int MAX_TAG_LENGTH = 200;

    @Size(max=MAX_TAG_LENGTH)
    String getTag();

    void setTag(String tag);

}
