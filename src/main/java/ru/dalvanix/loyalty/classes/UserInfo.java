/*
 * Profile record for one user, holding contact fields, the points total, linked social network
 * ids, and flags for whether points were already awarded for each profile field. The profile
 * adapter renders it.
 */
package ru.dalvanix.loyalty.classes;

import java.util.ArrayList;
import java.util.Date;

public class UserInfo implements Cloneable {
    public boolean success;
    public int errorCode;
    public String errorText;
    public String userName;
    public String userSurname;
    public String phone;
    public String email;
    public Integer gender;
    public Boolean isPhoneValidated;
    public Date birthDate;
    public Integer pointsCount;
    public Date lastOperationDate;
    public ArrayList<SocialNetworkInfo> socialNetworksList;
    public String vkUserId;
    public String fbUserId;
    public String okUserId;
    public String glUserId;
    /**
     * For an empty field, these flags choose in the profile adapter between the points-awarded
     * message and the points offer.
     */
    public boolean userNameFilled;
    public boolean userSurnameFilled;
    public boolean userPhoneFilled;
    public boolean userEmailFilled;
    public boolean userBirthdayFilled;

    public UserInfo() {}

    @Override
    public UserInfo clone() {
        // Builds a new object instead of calling super.clone; success, errorCode and errorText are
        // not copied, so they keep false, 0 and null.
        UserInfo newObj = new UserInfo();

        newObj.userName = this.userName;
        newObj.userSurname = this.userSurname;
        newObj.phone = this.phone;
        newObj.email = this.email;
        newObj.isPhoneValidated = this.isPhoneValidated;
        newObj.gender = this.gender;
        newObj.birthDate = this.birthDate;
        newObj.pointsCount = this.pointsCount;
        newObj.lastOperationDate = this.lastOperationDate;
        // Only the list is new; its SocialNetworkInfo elements and the Date fields stay shared
        // with the source, and a null source list makes the ArrayList constructor throw
        // NullPointerException.
        newObj.socialNetworksList = new ArrayList<>(this.socialNetworksList);
        newObj.vkUserId = this.vkUserId;
        newObj.fbUserId = this.fbUserId;
        newObj.okUserId = this.okUserId;
        newObj.glUserId = this.glUserId;
        newObj.userNameFilled = this.userNameFilled;
        newObj.userSurnameFilled = this.userSurnameFilled;
        newObj.userPhoneFilled = this.userPhoneFilled;
        newObj.userEmailFilled = this.userEmailFilled;
        newObj.userBirthdayFilled = this.userBirthdayFilled;

        return newObj;
    }
}
