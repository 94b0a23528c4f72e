/*
 * Checks Profile's space-separated hobby and sport strings and the Utils helpers that turn them
 * into tag names. It needs no app screens, only the Robolectric runner.
 */
package com.dratarex;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void hobbyAndSportStringsRoundTrip() {
		Profile p = new Profile();
		// Hobbies appended by index 0 and 39 and sport index 2 come back as tag names after
		// passing through the stored strings.
		p.AppendHobby(0);
		p.AppendHobby(39);
		p.AppendSport(2);
		Profile q = new Profile();
		q.setHobbies(p.getHobbies());
		q.setSports(p.getSports());
		assertEquals(Arrays.asList("Computers", "Driving"), q.getHobbiesTags());
		assertEquals(Arrays.asList("Tennis"), q.getSportsTags());

		// Different raw strings decode to the same tags as above. This pins the string format that
		// setHobbies and setSports accept.
		q.setHobbies("0 1 ");
		q.setSports("1 1 1 ");
		assertEquals(Arrays.asList("Computers", "Driving"), q.getHobbiesTags());
		assertEquals(Arrays.asList("Tennis"), q.getSportsTags());
	}

	@Test
	public void utilsTags() {
		Profile p = new Profile();
		p.AppendHobby(5);
		assertEquals(Arrays.asList("Music"), Utils.GetHobbyTags(p.getHobbies()));
		// An unknown name ("Nope") is dropped, and the tags come back in the order "Football",
		// "Golf" rather than the order given. The sport count becomes 2.
		Utils.SetSportTags(p, Arrays.asList("Golf", "Nope", "Football"));
		assertEquals(Arrays.asList("Football", "Golf"), p.getSportsTags());
		assertEquals(2, p.getNumSports());
	}
}
