// Stand-in for the Fyber SDK's User: keeps the age it is given.
package com.fyber.user;

public class User {
    public static volatile Integer age;

    public static void setAge(int years) {
        age = years;
    }
}
