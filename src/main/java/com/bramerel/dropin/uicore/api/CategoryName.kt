package com.bramerel.dropin.uicore.api

/** 全部类型 */
const val MORE = ""/** 卫生间 */
/**
 * Dotted keys nest under a parent key, as facility.restroom under facility and restaurants.drinks
 * under restaurants.
 */
const val FACILITY_RESTROOM = "facility.restroom"/** 景点 */
const val FACILITY_ATTRACTIONS = "facility.attractions"/** 餐厅 */
const val RESTAURANTS = "restaurants"/** 餐厅/饮品 */
const val RESTAURANTS_DRINKS = "restaurants.drinks"/** 停车场 */
const val FACILITY_PARKING = "facility.parking"/** 设施 */
/**
 * Parent of FACILITY_RESTROOM, FACILITY_ATTRACTIONS and FACILITY_PARKING.
 */
const val FACILITY = "facility"/** 演出场馆 */
const val ARTS_ENTERTAINMENT = "arts_entertainment"/** 教育机构 */
const val EDUCATION = "education"/** 办公机构 */
const val WORKPLACE = "workplace"/** 政府机构 */
const val PUBLIC_SERVICES_GOVERNMENT = "public_services_government"/** 零售 */
const val SHOPPING = "shopping"/** 医院 */
const val HEALTH_MEDICAL = "health_medical"/** 体育设施 */
const val SPORTS_ACTIVITIES = "sports_activities"/** 银行 */
const val PROFESSIONAL_SERVICES = "professional_services"/** 美容服务 */
const val BEAUTY_SPAS = "beauty_spas"/** 快递 */
const val LOCAL_SERVICES = "local_services"/** 运输 */
const val TRANSPORT = "transport"/** 汽车服务 */
const val AUTOMOTIVE = "automotive"/** 活动 */
const val EVENT = "event"
