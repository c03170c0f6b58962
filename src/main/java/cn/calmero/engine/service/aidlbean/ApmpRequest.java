/*
 * A concrete request that can be built around an existing JSON object. It can also be rebuilt from
 * a Parcel through CREATOR, which starts from an empty request and fills it from the parcel's JSON
 * string.
 */
package cn.calmero.engine.service.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.calmero.utils.MyDebugLog;

import org.json.JSONObject;

public class ApmpRequest extends AbstractApmpReqRep {

    private static final long serialVersionUID = 1L;

    public ApmpRequest(JSONObject pro) {
        setProxy(pro);
    }

    public ApmpRequest() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ApmpRequest> CREATOR = new Parcelable.Creator<ApmpRequest>() {

        @Override
        public ApmpRequest createFromParcel(Parcel source) {

            MyDebugLog.d("createFromParcel" + source.toString());

            ApmpRequest req = new ApmpRequest();
            // Any exception while reading is logged and the request is still returned, left empty
            // if nothing was read.
            try {
                MyDebugLog.d("readFromParcel1");
                req.readFromParcel(source);
                MyDebugLog.d("readFromParcel2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyDebugLog.d("createFromParcel" + req.toString());

            return req;
        }

        @Override
        public ApmpRequest[] newArray(int size) {
            return new ApmpRequest[size];
        }
    };
}
