/**
 * Named by an AppState field that nothing reads.
 */
final class MainScreen
{
}
