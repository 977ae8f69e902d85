package com.appbrain;

/**
 * What the app knows of its user, for better matching ads: age and gender, each optional.
 */
public final class AppBrainUserData {
  public enum Gender {
    MALE, FEMALE
  }

  /**
   * 0 and null mean the app never set the age or the gender.
   */
  private int age;
  private Gender gender;

  public static AppBrainUserData create() {
    return new AppBrainUserData();
  }

  /**
   * Private so that instances come only from create().
   */
  private AppBrainUserData() {
  }

  public AppBrainUserData setAge(int age) {
    this.age = age;
    return this;
  }

  public AppBrainUserData setGender(Gender gender) {
    this.gender = gender;
    return this;
  }

  public int getAge() {
    return age;
  }

  public Gender getGender() {
    return gender;
  }
}
