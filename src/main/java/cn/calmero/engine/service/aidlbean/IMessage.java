/*
 * Carries the what, arg1 and arg2 integers and a text form of obj from an android.os.Message
 * through a Parcel. CREATOR depends on writeToParcel and readFromParcel using the same field
 * order.
 */
package cn.calmero.engine.service.aidlbean;

import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

public final class IMessage implements Parcelable {
	public int what;
	public int arg1;
	public int arg2;
	public String obj;

	@Override
	public String toString() {
		// Fields are joined with no separators, e.g. what:1arg1:2arg2:3obj:null.
		return "what:" + what + "arg1:" + arg1 + "arg2:" + arg2 + "obj:" + obj;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(what);
		dest.writeInt(arg1);
		dest.writeInt(arg2);
		dest.writeString(obj);
	}

	public void readFromParcel(Parcel source) {
		what = source.readInt();
		arg1 = source.readInt();
		arg2 = source.readInt();
		obj = source.readString();
	}

	public void fromMessage(Message msg) {
		what = msg.what;
		arg1 = msg.arg1;
		arg2 = msg.arg2;
		// A null obj leaves any earlier obj text unchanged instead of clearing it; otherwise only
		// its toString result is kept.
		if (msg.obj != null) {
			obj = msg.obj.toString();
		}
	}

	public IMessage() {
	}

	public static final Parcelable.Creator<IMessage> CREATOR = new Parcelable.Creator<IMessage>() {

		@Override
		public IMessage[] newArray(int size) {
			return new IMessage[size];
		}

		@Override
		public IMessage createFromParcel(Parcel source) {

			IMessage msg = new IMessage();
			msg.readFromParcel(source);

			return msg;
		}
	};
}
