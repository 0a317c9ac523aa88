package com.braravia.inti;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

/**
 * The RoboSpice service behind DataController's manager. It gives the Spring requests a
 * RestTemplate with Jackson converters; the Google HTTP client requests set their own factory.
 */
public class IntiSpiceService extends JacksonSpringAndroidSpiceService {
}
