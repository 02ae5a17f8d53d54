package model;

public class AlertContent {
    String ButtonText;
    String Title;
    String Content;

    /**
     * Arguments run title, content, then button text, unlike the field order above.
     */
    public AlertContent(String _Title, String _Content, String ButtonText) {
        this.ButtonText = ButtonText;
        this.Title = _Title;
        this.Content = _Content;
    }
}
