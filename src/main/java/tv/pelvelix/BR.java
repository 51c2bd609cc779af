/*
 * Data binding variable ids that DataBinderMapperImpl's InnerBrLookup maps back to names.
 */
package tv.pelvelix;

public class BR {
    public static final int _all = 0;
    public static final int volumeManager = 1;
}
