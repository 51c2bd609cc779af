package tv.pelvelix;

/**
 * Declares no members.
 */
public class DataBindingInfo {
}
