package cn.admobiletop.adsuyi.ad.data;

/** Stand-in for the AdSuyi ad SDK: one served ad (never served here). */
public class ADSuyiAdInfo {
}
