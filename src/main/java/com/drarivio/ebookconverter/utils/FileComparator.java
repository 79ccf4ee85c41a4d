/*
 * Orders files so that directories come before plain files, and entries of the same kind sort by
 * name ignoring case. Identical references compare equal.
 */
package com.drarivio.ebookconverter.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File file1, File file2) {
        int result = 0;
        if (file1 == file2) {
        	// The files are the same object.
        }
        else if (file1.isDirectory() && file2.isFile()) {
            result = -1;
        }
        else if (file1.isFile() && file2.isDirectory()) {
            result = 1;
        }
        else {
            // This branch also handles two directories, two files, and entries that are neither a
            // file nor a directory.
            result = file1.getName().compareToIgnoreCase(file2.getName());
        }
        return result;
    }
}
