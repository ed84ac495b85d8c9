package app.timing

// Runs code and returns its result paired with the elapsed time in milliseconds.
fun <T> measureTimedValue(code: () -> T): Pair<T, Double> {
    // nanoTime only means something as a difference between two readings.
    val startTime = System.nanoTime()
    val result = code()
    val endTime = System.nanoTime()
    // Dividing by a Double keeps fractions, so 1_500_000 ns becomes 1.5 ms.
    val elapsedMilliseconds = (endTime - startTime)/1_000_000.0
    return Pair(result, elapsedMilliseconds)
}

// Runs code and returns the elapsed time in milliseconds.
fun measureTime(code: () -> Unit): Double {
    val startTime = System.nanoTime()
    code()
    val endTime = System.nanoTime()
    val elapsedMilliseconds = (endTime - startTime)/1_000_000.0
    return elapsedMilliseconds
}
