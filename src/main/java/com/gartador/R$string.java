/*
 * Holds fifteen public static int fields in name order, with values that rise from 0x7f120020 to
 * 0x7f120278. Each field is an int, so none of them carries any string text itself. Because they
 * are non-final, they are read at run time and any code may reassign them.
 */
package com.gartador;

public final class R$string {
  public static int app_name=0x7f120020;
  public static int app_scheme=0x7f120021;
  public static int app_scheme_host=0x7f120022;
  public static int biometric_negative_button=0x7f12006a;
  public static int default_web_client_id=0x7f1200be;
  public static int fingerprint_authentication=0x7f12014b;
  public static int fingerprint_description=0x7f12014d;
  public static int fingerprint_description_enroll=0x7f12014e;
  public static int fingerprint_info=0x7f12015b;
  public static int gcm_defaultSenderId=0x7f120183;
  public static int google_api_key=0x7f12018f;
  public static int google_app_id=0x7f120190;
  public static int google_crash_reporting_api_key=0x7f120191;
  public static int google_storage_bucket=0x7f120192;
  public static int project_id=0x7f120278;
  private R$string() {}
}
