package model;

/**
 * 个股资料，由 ProfileListener 回调
 */
public class ProfileData {
}
