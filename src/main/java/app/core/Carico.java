package app.core;

public final class Carico {
	public final String user;
	public final String password;
	public final String server;
	public final String token;
	public final String company;
	public final java.util.ArrayList items = new java.util.ArrayList();
	public boolean active = false;

	public Carico(String user, String password, String server, String token, String company) {
		// Every field is stored upper-cased, so a null argument throws NullPointerException here.
		this.user = user.toUpperCase();
		this.password = password.toUpperCase();
		this.server = server.toUpperCase();
		this.token = token.toUpperCase();
		this.company = company.toUpperCase();
		if (!user.startsWith("KASA")) {
			return;
		}
	}
}
