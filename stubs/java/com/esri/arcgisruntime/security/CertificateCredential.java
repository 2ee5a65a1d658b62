package com.esri.arcgisruntime.security;

/** Stand-in for ArcGIS Runtime's certificate credential (see README); the app only declares one. */
public class CertificateCredential {
}
