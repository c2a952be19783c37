package cn.nortaro.newsreader.photoviewer;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * Rebuilds a Photo from the one Java-serialized byte array that Photo.writeToParcel writes.
 */
class PhotoCreator implements Parcelable.Creator<Photo> {

	@Override
	public Photo createFromParcel(Parcel in) {
		try {
			return (Photo) new ObjectInputStream(new ByteArrayInputStream(in.createByteArray())).readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Photo[] newArray(int size) {
		return new Photo[size];
	}
}
