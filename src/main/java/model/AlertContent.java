/*
 * Holds an alert's title, body and button label, all set by the constructor.
 */
package model;

public class AlertContent {
    String ButtonText;
    String Title;
    String Content;

    public AlertContent(String title, String content, String buttonText) {
        this.ButtonText = buttonText;
        this.Title = title;
        this.Content = content;
    }
}
