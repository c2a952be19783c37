/*
 * Photo model that goes into a Parcel by Java-serializing the whole object to a byte array and
 * writing that array; reading back goes through the PhotoCreator held in CREATOR.
 */
package cn.nortaro.newsreader.photoviewer;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * photo model object
 */
public class Photo implements Parcelable, Serializable{

    private String name;

    public String getUrl() {
        return url;
    }

    private String url;

    private String path;

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The parcel holds only the serialized bytes, so every field travels through Java
     * serialization rather than per-field parcel writes.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(serialize());
    }
    public static final Parcelable.Creator<Photo> CREATOR = new PhotoCreator();


    public byte[] serialize() {
        // Stays null if an IOException is thrown while writing the object, and that null is what
        // gets returned.
        byte[] b=null;
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteOutputStream);
            objectOutputStream.writeObject(this);
            b=byteOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

}
