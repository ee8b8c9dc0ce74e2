/*
 * Gson-serialisable request body for ticket creation. The outer object holds one ticket field,
 * which nests the requester's name and email, a subject, a comment carrying the body text, and
 * tags. The full constructor builds the whole tree, while the no-argument constructors leave every
 * field null. Each toString renders its own object as JSON with the shared Gson instance.
 */
package com.zalnonia.passenger.services.zendesk.model;

import com.solrazo.passenger.preferences.GsonHolder;

import java.util.List;

public class ZendeskCreateTicketRequest
{
	CreateTicket ticket;

	public ZendeskCreateTicketRequest()
	{
		// do nothing
	}

	public ZendeskCreateTicketRequest(String name, String email, String subject, String body, List<String> tagList)
	{
		// Name and email go into the requester and the body text into the comment; tagList is
		// stored as given, including null.
		ticket = new CreateTicket(new CreateTicketRequester(name, email), subject, new CreateTicketComment(body), tagList);
	}

	@Override
	public String toString()
	{
		return GsonHolder.getGson().toJson(ZendeskCreateTicketRequest.this);
	}

	public static final class CreateTicket
	{
		CreateTicketRequester requester;
		String subject;
		CreateTicketComment comment;
		List<String> tags;

		public CreateTicket()
		{
			// do nothing
		}

		public CreateTicket(CreateTicketRequester requester, String subject, CreateTicketComment comment, List<String> tags)
		{
			this.requester = requester;
			this.subject = subject;
			this.comment = comment;
			this.tags = tags;
		}

		@Override
		public String toString()
		{
			return GsonHolder.getGson().toJson(CreateTicket.this);
		}
	}

	public static final class CreateTicketComment
	{
		String body;

		public CreateTicketComment()
		{
			// do nothing
		}

		public CreateTicketComment(String body)
		{
			this.body = body;
		}

		@Override
		public String toString()
		{
			return GsonHolder.getGson().toJson(CreateTicketComment.this);
		}
	}

	public static final class CreateTicketRequester
	{
		String name;
		String email;

		public CreateTicketRequester()
		{
			// do nothing
		}

		public CreateTicketRequester(String name, String email)
		{
			this.name = name;
			this.email = email;
		}

		@Override
		public String toString()
		{
			return GsonHolder.getGson().toJson(CreateTicketRequester.this);
		}
	}
}
