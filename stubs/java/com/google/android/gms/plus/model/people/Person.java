/*
 * Stand-in for Google+'s Person: the signed-in user's profile, as Plus.PeopleApi gives it.
 */
package com.google.android.gms.plus.model.people;

public interface Person
{
}
