package cn.com.dorrario.android.c;

public class StoragePlaceholder {
}
