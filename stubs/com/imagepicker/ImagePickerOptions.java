// Stand-in for the image picker's options.
package com.imagepicker;

public class ImagePickerOptions {
    public boolean saveToPhotos;
}
