/*
 * Holds one user's id, name, instance id, email and picture, all fixed at construction; only the
 * status can change afterwards, through its setter.
 */
package com.dortevel.master.firebasechat.bean;

public class FirebaseUser {
    private int userID;
    private String name;
    private String instanceID;
    private String emailID;
    private String userPic;
    /**
     * Stays 0 until setStatus is called, because the constructor does not take it.
     */
    private int status;

    public FirebaseUser(int userID,String name,String instanceID,String emailID,String userPic){
        this.userID=userID;
        this.name=name;
        this.instanceID=instanceID;
        this.emailID=emailID;
        this.userPic=userPic;
    }

    public int getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public String getEmailID() {
        return emailID;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setStatus(int status) {
        this.status=status;
    }

    public int getStatus() {
        return status;
    }
}
