module VinylManager {
    requires java.base;
    requires java.logging;
    requires java.management;
    requires java.sql;
    requires java.desktop;
    requires java.xml;
    requires jdk.crypto.ec;
    requires jdk.crypto.cryptoki;

    requires jcalendar;
    requires jasperreports;
    requires com.github.librepdf.openpdf;
    requires ecj;
    requires com.fasterxml.jackson.core;
    requires com.fasterxml.jackson.databind;
    requires com.fasterxml.jackson.annotation;
    requires com.fasterxml.jackson.dataformat.xml;
    requires org.codehaus.stax2;
    requires com.ctc.wstx;
    requires com.google.gson;
    requires jakarta.inject;
    requires jakarta.ws.rs;
    requires com.opencsv;
    requires lastfm.java;
    requires javahelp;
    requires org.apache.poi.ooxml;
    requires org.apache.commons.text;
    requires org.apache.commons.lang3;
    requires commons.collections;
    requires commons.digester;
    requires org.apache.commons.collections4;
    requires org.apache.commons.beanutils;
    requires java.net.http;
    requires osgi.resource.locator;

    // opens allows deep reflection at run time only for the named modules. No package is exported,
    // so other modules cannot compile against these classes.
    opens be.garvilia.vinylManager.entities to commons.digester, org.apache.commons.beanutils;
    opens be.garvilia.vinylManager.tools.importexport to commons.digester, org.apache.commons.beanutils;
    // Gson gets reflective access only to these two entity packages, not to the other packages.
    opens be.garvilia.vinylManager.tools.discogs.entities to com.google.gson;
    opens be.garvilia.vinylManager.tools.musicBrainz.entities to com.google.gson;
}
