/**
 * Methods shared by HelpScreen and ScoreScreen: show, hide and getTitle.
 */
public interface Screen
{
	void show();
	void hide();
	String getTitle();
}
