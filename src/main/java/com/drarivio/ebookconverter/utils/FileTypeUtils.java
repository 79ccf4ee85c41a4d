/*
 * Classifies a File for the file browser as a directory or a document, each carrying an icon and a
 * description resource. Anything that is not a directory, including a path that does not exist, is
 * treated as a document.
 */
package com.drarivio.ebookconverter.utils;

import com.drarivio.ebookconverter.R;

import java.io.File;

/**
 * Tells folders from files for the file browser rows, each with its icon and description.
 */
public class FileTypeUtils {

    public enum FileType {
        DIRECTORY(R.drawable.ic_folder, R.string.type_directory),
        DOCUMENT(R.drawable.ic_file, R.string.type_file);

        private final int icon;
        private final int description;

        FileType(int icon, int description) {
            this.icon = icon;
            this.description = description;
        }

        public int getIcon() {
            return icon;
        }

        public int getDescription() {
            return description;
        }
    }

    /**
     * File.isDirectory is false for missing or unreadable paths, so those rows fall to DOCUMENT.
     */
    public static FileType getFileType(File file) {
        return file.isDirectory() ? FileType.DIRECTORY : FileType.DOCUMENT;
    }
}
