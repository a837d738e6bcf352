/*
 * Lets a service be told the language in use.
 */
package com.privotec.publishingsdk.core;

public interface Language {
    void setLanguage(String language);
}
