package pelrafen.tool.instasave.model;

import java.util.ArrayList;

/**
 * Wrapper that Gson writes as {"list":[...]}, the shape PhotoJsonParser reads back.
 */
public class InstatPhotoList {
    /**
     * When left null, Gson omits the field, which gives {} instead of an empty list.
     */
    public ArrayList<InstaPhoto> list;
}
