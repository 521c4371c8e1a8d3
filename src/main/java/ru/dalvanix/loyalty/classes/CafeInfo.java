/*
 * Plain data holder for one cafe's details, content lists, and the points awarded for filling each
 * profile field; the profile adapter reads the surname, phone, email and birthday point values.
 */
package ru.dalvanix.loyalty.classes;

import java.util.ArrayList;

public class CafeInfo {
    public String titleText;
    public String infoBackgroundURL;
    public String shortDescriptionText;
    public String fullDescriptionText;
    public String site;
    public String mainPhone;
    public String email;
    public int userNamePoints;
    public int userSurnamePoints;
    public int phonePoints;
    public int emailPoints;
    public int birthdayPoints;
    public ArrayList<NewsInfo> newsList;
    public ArrayList<SocialNetworkInfo> socialNetworksList;
    public ArrayList<OfferInfo> offersList;
    public ArrayList<MapInfo> mapItems;

    public CafeInfo() {
    }
}
