package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google+'s Person model, which can't be had here: the family and given name of an
 * account.
 */
public class Person {

	private final Name name;

	public Person(String familyName, String givenName) {
		name = new Name(familyName, givenName);
	}

	public Name getName() {
		return name;
	}

	public static class Name {
		private final String familyName;
		private final String givenName;

		Name(String familyName, String givenName) {
			this.familyName = familyName;
			this.givenName = givenName;
		}

		public String getFamilyName() {
			return familyName;
		}

		public String getGivenName() {
			return givenName;
		}
	}
}
