/*
 * Java view of a native user identified by nativePtr. Equality and hashing use only that handle,
 * and getInfo fetches the nickname and permission from native code on every call.
 */
package org.jaltavia.webrtc.sdk;

public class VloudUser {
    private long nativePtr;
    private String userId;




    public static class UserInfo2 {
        private String nickName;
        //定义权限
        private Permission permission;
    }

    public UserInfo2 getInfo(){
        return nativeGetInfo(nativePtr);
    }


    @Override
    public boolean equals(Object obj) {
        return obj instanceof VloudUser && ((VloudUser)obj).nativePtr == nativePtr;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit handle into 32 bits by XOR of its halves, the same result as
        // Long.hashCode, so equal users hash alike.
        return (int) (nativePtr ^ (nativePtr >>> 32));
    }

    @Override
    public String toString() {
        // Calls native getInfo each time; when it returns null, only the user id is printed.
        UserInfo2 info = getInfo();
        if(info != null){
           return "VloudUser(" + userId +"){" +
                   "nickName:" + info.nickName +
                   ", permission:" + info.permission.getLabel();
            
        }else {
            return  "VloudUser("+userId +")";
        }
    }

    public static class Permission{
        public String getLabel() {
            return null;
        }
    }

    private native UserInfo2 nativeGetInfo(long inst);
    private native VloudStream nativeGetStreamById(long native_self, String streamid);
    private native VloudStream[] nativeGetStreams(long native_self);
}
