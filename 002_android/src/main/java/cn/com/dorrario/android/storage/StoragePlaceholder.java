/*
 * Declares an empty class with no members or behaviour at all.
 */
package cn.com.dorrario.android.storage;

public class StoragePlaceholder {
}
