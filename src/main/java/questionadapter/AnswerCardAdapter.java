package questionadapter;
public class AnswerCardAdapter {
}
