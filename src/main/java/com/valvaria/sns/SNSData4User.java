/*
 * Holds the profile, counters and cached lists of a user, and keeps one shared instance for the
 * person using the app. getSNSSelfUser lazily creates that instance with logged-out defaults, and
 * setSNSSelfUser replaces it. On logout, refactorSelfUser calls cleanSelfALLCache to drop the
 * cached lists, then clears the login flags and key. The other fields are plain properties read
 * and written through getters and setters.
 */
package com.valvaria.sns;

import java.util.ArrayList;

public class SNSData4User extends SNSData {
    /**
     * Shared instance for the app's own user; null until getSNSSelfUser or setSNSSelfUser assigns
     * it.
     */
    private static SNSData4User SNS_USER = null;
    /**
     * Values for sex; the default self user gets -1 instead, which matches none of these until a
     * sex is set.
     */
    public static final int USER_SEX_UNKNOW = 0;
    public static final int USER_SEX_BOY = 1;
    public static final int USER_SEX_GIRL = 2;

    private static final long serialVersionUID = 1L;

    private boolean legalUser;
    private String password;
    private String email;
    private String qq;
    private String nickName;
    private int age;
    private int sex;
    /**
     * Starts at 1 rather than 0 for every new instance.
     */
    private int level = 1;
    private int totalBlock;
    private int totalFir;
    private int totalMsg;
    private int totalNewMsg;
    private boolean login;
    private boolean newUser;
    private String key;
    private int exp;
    private int integral;
    private String city;
    private String lastLoginTime;
    /**
     * These lists stay null until set, and cleanSelfALLCache sets them back to null, so callers of
     * the getters must check for null.
     */
    private ArrayList<SNSData4Building> building4Own;
    private ArrayList<SNSData4Building> building4History;
    // 留影数据.
    private ArrayList<SNSData4Check> checks;
    private boolean onLine;
    private int onlineFirCount;
    private String synAccount;
    private int syn;

    private String lastCityCode;

    public String getLastCityCode() {
        return lastCityCode;
    }

    public void setLastCityCode(String lastCityCode) {
        this.lastCityCode = lastCityCode;
    }

    /**
     * Replaces the shared instance outright; passing null means the next getSNSSelfUser call
     * builds a fresh default user.
     */
    public static void setSNSSelfUser(SNSData4User snsData4User) {
        SNS_USER = snsData4User;
    }

    /**
     * 获取该软件的使用者的所有用户数据,如果没有则创建
     * 
     * @return 登录用户数据
     */
    public static SNSData4User getSNSSelfUser() {
        // Creates the user only once; later calls return the same object, so a change made through
        // it is seen by every caller.
        if (SNS_USER == null) {
            SNS_USER = new SNSData4User();
            // A fresh user counts as legal, not logged in and not new.
            SNS_USER.login = false;
            SNS_USER.newUser = false;
            SNS_USER.legalUser = true;
            // -1 marks sex as unset, outside the 0 to 2 range of the USER_SEX constants.
            SNS_USER.sex = -1;
            // Name, password and last city code start as empty strings, not null, so reads of them
            // get a non-null value.
            SNS_USER.setName("");
            SNS_USER.password = "";
            SNS_USER.lastCityCode = "";
        }

        return SNS_USER;
    }

    /**
     * 清除该缓存中的所有数据内容,重新构建.
     */
    public static void cleanSelfALLCache() {
        // Reads SNS_USER directly and never creates it, so getSNSSelfUser or setSNSSelfUser must
        // have run first. Each list is emptied before its reference is dropped, so any other
        // holder of the same list also sees it empty.
        if (SNS_USER.building4Own != null) {
            SNS_USER.building4Own.clear();
        }
        SNS_USER.building4Own = null;

        if (SNS_USER.building4History != null) {
            SNS_USER.building4History.clear();
        }
        SNS_USER.building4History = null;

        if (SNS_USER.checks != null) {
            SNS_USER.checks.clear();
        }
        SNS_USER.checks = null;

    }

    /**
     * 如果用户退出当前登录,则需要重置数据
     */
    public static void refactorSelfUser() {
        // Only the caches, login flags and key are reset; name, password, last city code and the
        // profile fields keep their values.
        cleanSelfALLCache();
        SNS_USER.login = false;
        SNS_USER.newUser = false;
        SNS_USER.legalUser = true;
        SNS_USER.setKey(null);
    }

    public SNSData4User() {
        super();
    }

    public int getTotalMsg() {
        return this.totalMsg;
    }

    public void setTotalMsg(int totalMsg) {
        this.totalMsg = totalMsg;
    }

    public int getSyn() {
        return syn;
    }

    public void setSyn(int syn) {
        this.syn = syn;
    }

    public ArrayList<SNSData4Check> getChecks() {
        return checks;
    }

    public void setChecks(ArrayList<SNSData4Check> checks) {
        this.checks = checks;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public int getTotalFir() {
        return totalFir;
    }

    public void setTotalFir(int totalFir) {
        this.totalFir = totalFir;
    }

    public int getOnlineFirCount() {
        return onlineFirCount;
    }

    public void setOnlineFirCount(int onlineFirCount) {
        this.onlineFirCount = onlineFirCount;
    }

    public int getTotalBlock() {
        return totalBlock;
    }

    public void setTotalBlock(int totalBlock) {
        this.totalBlock = totalBlock;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLegalUser() {
        return legalUser;
    }

    public void setLegalUser(boolean legalUser) {
        this.legalUser = legalUser;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getTotalNewMsg() {
        return totalNewMsg;
    }

    public void setTotalNewMsg(int totalNewMsg) {
        this.totalNewMsg = totalNewMsg;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public ArrayList<SNSData4Building> getBuilding4Own() {
        return building4Own;
    }

    public void setBuilding4Own(ArrayList<SNSData4Building> building4Own) {
        this.building4Own = building4Own;
    }

    public ArrayList<SNSData4Building> getBuilding4History() {
        return building4History;
    }

    public void setBuilding4History(ArrayList<SNSData4Building> building4History) {
        this.building4History = building4History;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSynAccount() {
        return synAccount;
    }

    public void setSynAccount(String synAccount) {
        this.synAccount = synAccount;
    }
}
